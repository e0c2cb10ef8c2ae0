package com.ixtavio.cmn.an.syssvc.display;

import com.ixtavio.cmn.an.syssvc.screen.ScreenTool;

/**
 * The same tool as ScreenTool, under the name the splash creatives use.
 */
public class DisplayTool extends ScreenTool {
}
