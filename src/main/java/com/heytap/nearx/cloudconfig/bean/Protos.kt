/*
 * Describes the update check exchanged with the server. A CheckUpdateConfigRequest lists configs
 * by code and version, with product and device conditions. A CheckUpdateConfigResponse returns a
 * code, the UpdateConfigItems to fetch and a product version. A TapManifest names the files of a
 * plugin package with their MD5s. Each message keeps its adapter in a static ADAPTER field, which
 * nested fields find by name, and messages are only built through their constructors.
 */
package com.heytap.nearx.cloudconfig.bean

import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.WireField
import okio.ByteString

// The cloud-config protocol's protobuf messages (proto2). Wire's runtime adapter reads the fields
// from their annotations and builds each message through its constructor.

private const val STRING = "com.squareup.wire.ProtoAdapter#STRING"
/**
 * Wire resolves these adapter strings by reflection, as a class name and then a static field after
 * '#'. All scalar fields are nullable, so a field left null is simply not written.
 */
private const val INT32 = "com.squareup.wire.ProtoAdapter#INT32"
/**
 * Prefix for the adapters of this package's own messages. Because the reference is only a string,
 * renaming or moving a message class fails at run time, not at compile time.
 */
private const val BEAN = "com.heytap.nearx.cloudconfig.bean."

/**
 * One entry of a request's item_list: a config code and a version number, with tags 1 and 2.
 */
class CheckUpdateConfigItem(
    @field:WireField(tag = 1, adapter = STRING, schemaIndex = 0) val config_code: String? = null,
    @field:WireField(tag = 2, adapter = INT32, schemaIndex = 1) val version: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigItem, Nothing>(ADAPTER, unknownFields) {
    /**
     * Messages here have no builder type (Nothing), so newBuilder always throws; make a changed
     * copy with the constructor instead.
     */
    override fun newBuilder(): Nothing = throw UnsupportedOperationException()

    companion object {
        // @JvmField exposes ADAPTER as a static field of the outer class, which is what a
        // "CheckUpdateConfigItem#ADAPTER" reference looks up.
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigItem> = ProtoAdapter.newMessageAdapter(CheckUpdateConfigItem::class.java)
    }
}

/**
 * Device and app conditions, field for field those of MatchConditions. Tags 1 to 11 are part of
 * the wire format, so changing one breaks decoding on the other side.
 */
class SystemCondition(
    @field:WireField(tag = 1, adapter = STRING, schemaIndex = 0) val package_name: String? = null,
    @field:WireField(tag = 2, adapter = INT32, schemaIndex = 1) val version_code: Int? = null,
    @field:WireField(tag = 3, adapter = STRING, schemaIndex = 2) val build_number: String? = null,
    @field:WireField(tag = 4, adapter = STRING, schemaIndex = 3) val channel_id: String? = null,
    @field:WireField(tag = 5, adapter = STRING, schemaIndex = 4) val model: String? = null,
    @field:WireField(tag = 6, adapter = STRING, schemaIndex = 5) val rom_version: String? = null,
    @field:WireField(tag = 7, adapter = STRING, schemaIndex = 6) val os_version_code: String? = null,
    @field:WireField(tag = 8, adapter = STRING, schemaIndex = 7) val android_version: String? = null,
    @field:WireField(tag = 9, adapter = STRING, schemaIndex = 8) val region_code: String? = null,
    @field:WireField(tag = 10, adapter = INT32, schemaIndex = 9) val sdk_version: Int? = null,
    @field:WireField(tag = 11, adapter = INT32, schemaIndex = 10) val device_type: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<SystemCondition, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw UnsupportedOperationException()

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<SystemCondition> = ProtoAdapter.newMessageAdapter(SystemCondition::class.java)
    }
}

/**
 * item_list is repeated, and an empty list writes nothing. system_condition is a nested message,
 * and custom_params is a proto map with string keys and values.
 */
class CheckUpdateConfigRequest(
    @field:WireField(tag = 1, adapter = BEAN + "CheckUpdateConfigItem#ADAPTER", label = WireField.Label.REPEATED, schemaIndex = 0)
    val item_list: List<CheckUpdateConfigItem> = emptyList(),
    @field:WireField(tag = 2, adapter = STRING, schemaIndex = 1) val product_id: String? = null,
    @field:WireField(tag = 3, adapter = BEAN + "SystemCondition#ADAPTER", schemaIndex = 2)
    val system_condition: SystemCondition? = null,
    @field:WireField(tag = 4, keyAdapter = STRING, adapter = STRING, schemaIndex = 3)
    val custom_params: Map<String, String> = emptyMap(),
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigRequest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw UnsupportedOperationException()

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigRequest> = ProtoAdapter.newMessageAdapter(CheckUpdateConfigRequest::class.java)
    }
}

/** A config that has a newer version on the server, and where to download its package. */
class UpdateConfigItem(
    @field:WireField(tag = 1, adapter = STRING, schemaIndex = 0) val config_code: String? = null,
    @field:WireField(tag = 2, adapter = INT32, schemaIndex = 1) val type: Int? = null,
    @field:WireField(tag = 3, adapter = INT32, schemaIndex = 2) val version: Int? = null,
    @field:WireField(tag = 4, adapter = STRING, schemaIndex = 3) val url: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateConfigItem, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw UnsupportedOperationException()

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<UpdateConfigItem> = ProtoAdapter.newMessageAdapter(UpdateConfigItem::class.java)
    }
}

/**
 * Any field may come back null or empty when the server leaves it out, so readers must check code
 * and version before use.
 */
class CheckUpdateConfigResponse(
    @field:WireField(tag = 1, adapter = INT32, schemaIndex = 0) val code: Int? = null,
    @field:WireField(tag = 2, adapter = BEAN + "UpdateConfigItem#ADAPTER", label = WireField.Label.REPEATED, schemaIndex = 1)
    val item_list: List<UpdateConfigItem> = emptyList(),
    @field:WireField(tag = 3, adapter = INT32, schemaIndex = 2) val product_version: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigResponse, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw UnsupportedOperationException()

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigResponse> = ProtoAdapter.newMessageAdapter(CheckUpdateConfigResponse::class.java)
    }
}

/**
 * One plugin file of a TapManifest, named together with its expected MD5.
 */
class PluginInfo(
    @field:WireField(tag = 1, adapter = STRING, schemaIndex = 0) val pluginName: String? = null,
    @field:WireField(tag = 2, adapter = STRING, schemaIndex = 1) val md5: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginInfo, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw UnsupportedOperationException()

    companion object {
        // TapManifest's pluginList looks up PluginInfo#ADAPTER, so this field's name must stay
        // ADAPTER.
        @JvmField
        val ADAPTER: ProtoAdapter<PluginInfo> = ProtoAdapter.newMessageAdapter(PluginInfo::class.java)
    }
}

/** The manifest of a plugin package: each plugin file and its MD5 in hex. */
class TapManifest(
    @field:WireField(tag = 1, adapter = BEAN + "PluginInfo#ADAPTER", label = WireField.Label.REPEATED, schemaIndex = 0)
    val pluginList: List<PluginInfo> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY
) : Message<TapManifest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw UnsupportedOperationException()

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<TapManifest> = ProtoAdapter.newMessageAdapter(TapManifest::class.java)
    }
}
