// Stand-in for the config SDK's plugin manifest message (Wire, hand-written).
package com.heytap.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * A Wire message and its adapter, writing and reading six fields under tags 1 to 6 and keeping any
 * other tag as unknown fields; it departs from Wire-generated messages in equality and redaction.
 */
class TapManifest(
    val artifactId: String? = null,
    val artifactVersion: Int? = null,
    val pluginList: List<PluginInfo> = emptyList(),
    val extInfo: String? = null,
    val resolved: Boolean? = null,
    val status: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<TapManifest, Nothing>(ADAPTER, unknownFields) {

    @Deprecated("No builder", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError()

    fun copy(
        artifactId: String? = this.artifactId,
        artifactVersion: Int? = this.artifactVersion,
        pluginList: List<PluginInfo> = this.pluginList,
        extInfo: String? = this.extInfo,
        resolved: Boolean? = this.resolved,
        status: Int? = this.status
    ) = TapManifest(artifactId, artifactVersion, pluginList, extInfo, resolved, status, unknownFields)

    private fun fields() = listOf(artifactId, artifactVersion, pluginList, extInfo, resolved, status)

    /**
     * Equality and the hash leave out unknownFields, so manifests that differ only in unknown
     * fields are equal; Wire-generated code compares them.
     */
    override fun equals(other: Any?) = other is TapManifest && other.fields() == fields()

    override fun hashCode() = fields().hashCode()

    override fun toString() = "TapManifest{artifactId=$artifactId, artifactVersion=$artifactVersion, " +
        "pluginList=$pluginList, extInfo=$extInfo, resolved=$resolved, status=$status}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<TapManifest> =
            object : ProtoAdapter<TapManifest>(FieldEncoding.LENGTH_DELIMITED, TapManifest::class.java) {
                override fun encodedSize(value: TapManifest) =
                    STRING.encodedSizeWithTag(1, value.artifactId) + INT32.encodedSizeWithTag(2, value.artifactVersion) +
                        PluginInfo.ADAPTER.asRepeated().encodedSizeWithTag(3, value.pluginList) +
                        STRING.encodedSizeWithTag(4, value.extInfo) + BOOL.encodedSizeWithTag(5, value.resolved) +
                        INT32.encodedSizeWithTag(6, value.status) + value.unknownFields.size

                override fun encode(writer: ProtoWriter, value: TapManifest) {
                    STRING.encodeWithTag(writer, 1, value.artifactId)
                    INT32.encodeWithTag(writer, 2, value.artifactVersion)
                    PluginInfo.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.pluginList)
                    STRING.encodeWithTag(writer, 4, value.extInfo)
                    BOOL.encodeWithTag(writer, 5, value.resolved)
                    INT32.encodeWithTag(writer, 6, value.status)
                    writer.writeBytes(value.unknownFields)
                }

                override fun decode(reader: ProtoReader): TapManifest {
                    var id: String? = null
                    var version: Int? = null
                    val plugins = mutableListOf<PluginInfo>()
                    var extInfo: String? = null
                    var resolved: Boolean? = null
                    var status: Int? = null
                    val unknown = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> id = STRING.decode(reader)
                            2 -> version = INT32.decode(reader)
                            3 -> plugins.add(PluginInfo.ADAPTER.decode(reader))
                            4 -> extInfo = STRING.decode(reader)
                            5 -> resolved = BOOL.decode(reader)
                            6 -> status = INT32.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return TapManifest(id, version, plugins, extInfo, resolved, status, unknown)
                }

                // Returns the value as it is, while a Wire-generated redact clears unknown fields
                // and redacts each nested plugin.
                override fun redact(value: TapManifest) = value
            }
    }
}
