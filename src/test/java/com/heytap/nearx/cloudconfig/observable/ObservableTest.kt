/*
 * Checks two parts of config observation. EntityConverter fills fields from a CoreEntity by their
 * @Column index, parsing numbers and booleans and keeping a field's initial value when a value
 * won't parse, and turns query keys into column indexes. A ConfigObservable queries once on
 * subscribe and hands each argument to the handler at the same position. On later status calls it
 * queries on READY every time and on LOCAL only once and only while the config is not updating;
 * UNZIP and FAIL_REQUEST start no query here.
 */
package com.heytap.nearx.cloudconfig.observable

import android.app.Application
import com.heytap.nearx.cloudconfig.annotation.Column
import com.heytap.nearx.cloudconfig.await
import com.heytap.nearx.cloudconfig.bean.ConfigStatus
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.MethodParams
import com.heytap.nearx.cloudconfig.bean.ParamHandler
import com.heytap.nearx.cloudconfig.bean.QueryArgs
import com.heytap.nearx.cloudconfig.observable2.Subject
import com.heytap.nearx.cloudconfig.testCtrl
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.heytap.nearx.cloudconfig.annotation.Config as CloudConfig

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ObservableTest {
    class Typed {
        @Column(index = 1)
        var text = ""
        @Column(index = 2)
        var count = -1
        @Column(index = 3)
        var big = 0L
        @Column(index = 4)
        var flag = false
        @Column(index = 19)
        var last = ""
        @Column(index = 20)
        var beyond = "kept"
        var plain = "plain"
    }

    @CloudConfig("rules_config")
    interface RulesService

    /**
     * Calls CoreEntity's single constructor with 0L and exactly 20 strings, padding with empty
     * strings; row("7") gives "7" followed by 19 blanks.
     */
    private fun row(vararg values: String) =
            CoreEntity::class.java.constructors.single().newInstance(0L, *Array(20) { values.getOrElse(it) { "" } }) as CoreEntity

    @Test
    fun entityConverterMapsColumnIndexesToFields() {
        val ctrl = testCtrl("converter")
        val converter = EntityConverter.factory.create<Typed>(Typed::class.java, emptyArray(), ctrl) as EntityConverter<Typed>
        // Four values, 14 blanks, then "z" and "twenty" put "z" at position 19 and "twenty" at 20,
        // matching last and beyond; "9000000000" is beyond Int range, so big must be read as a
        // Long, and uppercase "TRUE" still gives true.
        val typed = converter.convert(row("t", "12", "9000000000", "TRUE", *Array(14) { "" }, "z", "twenty"))
        assertEquals(listOf("t", 12, 9000000000L, true, "z", "twenty", "plain"),
                listOf(typed.text, typed.count, typed.big, typed.flag, typed.last, typed.beyond, typed.plain))
        // An unparsable number leaves count at -1 rather than failing the whole conversion.
        assertEquals(-1, converter.convert(row("t", "not a number")).count)
        // Field names become their column index as a string; fields without @Column and unknown
        // names are dropped.
        assertEquals(mapOf("2" to "12"), converter.convertQuery(mapOf("count" to "12", "plain" to "p", "missing" to "m")))

        // For a type that is not an entity, such as Int, the converter parses the first column,
        // here 7.
        assertEquals(7, EntityConverter.factory.create<Int>(Int::class.java, emptyArray(), ctrl)!!.convert(row("7")))
        // A converter built directly for String passes query keys through unchanged.
        val asText = EntityConverter<String>(String::class.java, emptyArray(), ctrl)
        assertEquals(mapOf("count" to "12"), asText.convertQuery(mapOf("count" to "12")))
    }

    @Test
    fun successAlwaysFiresOtherStatusesOnlyOnceWhenSettled() {
        // Other tests set this property to a local server; clearing it keeps this controller from
        // reaching one.
        System.clearProperty("heytap.cloudconfig.url")
        val ctrl = testCtrl("rules")
        ctrl.getService(RulesService::class.java)
        // no server answers: the first check fails before the rules are tried
        await { ctrl.isInitialized() && ctrl.getConfigInfo("rules_config").errorMessage().contains("check failed") }
        val handled = CopyOnWriteArrayList<Any?>()
        val handler = object : ParamHandler {
            override fun handle(queryArgs: QueryArgs, arg: Any?) {
                handled += arg
            }
        }
        // the first parameter has no handler: the second one's handler still gets its own argument
        val observable = ConfigObservable(ctrl, MethodParams("rules_config", listOf(null, handler)),
                EntityConverter.factory.create<Typed>(Typed::class.java, emptyArray(), ctrl)!!).setArgs(arrayOf("first", "second"))
        val queries = AtomicInteger()
        // the config holds nothing, so each query ends in an error
        (observable.observe(true, Typed::class.java) { it } as Subject<*>).subscribe({}, { queries.incrementAndGet() })
        // The query made on subscribe yields exactly one error, and it also ran the handler with
        // "second".
        await { queries.get() == 1 }
        assertEquals("second", handled.first())
        // Sends one status, waits 200 ms for an asynchronous query, and reports whether another
        // error, and so another query, arrived.
        fun fires(status: Int): Boolean {
            val before = queries.get()
            observable(status)
            Thread.sleep(200)
            return queries.get() > before
        }
        assertFalse(fires(ConfigStatus.UNZIP))
        // While the config is marked as updating, LOCAL starts nothing; once cleared, the first
        // LOCAL queries and a repeat does not, FAIL_REQUEST stays quiet, and READY queries on
        // every call.
        ctrl.getConfigInfo("rules_config").updating = true
        assertFalse(fires(ConfigStatus.LOCAL))
        ctrl.getConfigInfo("rules_config").updating = false
        assertTrue(fires(ConfigStatus.LOCAL))
        assertFalse(fires(ConfigStatus.LOCAL))
        assertFalse(fires(ConfigStatus.FAIL_REQUEST))
        assertTrue(fires(ConfigStatus.READY))
        assertTrue(fires(ConfigStatus.READY))
    }
}
