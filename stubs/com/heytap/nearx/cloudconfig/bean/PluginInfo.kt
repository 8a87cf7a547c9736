// Stand-in for the config SDK's plugin entry of a plugin manifest (Wire, hand-written).
package com.heytap.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

class PluginInfo(
    val pluginName: String? = null,
    val pluginUrl: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginInfo, Nothing>(ADAPTER, unknownFields) {

    @Deprecated("No builder", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError()

    /**
     * Keeps this message's unknownFields, while a Wire message's copy also takes unknownFields as
     * a parameter.
     */
    fun copy(pluginName: String? = this.pluginName, pluginUrl: String? = this.pluginUrl) =
        PluginInfo(pluginName, pluginUrl, unknownFields)

    /**
     * Unlike a Wire message, unknownFields are not compared.
     */
    override fun equals(other: Any?) = other is PluginInfo && other.pluginName == pluginName && other.pluginUrl == pluginUrl

    override fun hashCode() = listOf(pluginName, pluginUrl).hashCode()

    override fun toString() = "PluginInfo{pluginName=$pluginName, pluginUrl=$pluginUrl}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PluginInfo> =
            object : ProtoAdapter<PluginInfo>(FieldEncoding.LENGTH_DELIMITED, PluginInfo::class.java) {
                override fun encodedSize(value: PluginInfo) = STRING.encodedSizeWithTag(1, value.pluginName) +
                    STRING.encodedSizeWithTag(2, value.pluginUrl) + value.unknownFields.size

                override fun encode(writer: ProtoWriter, value: PluginInfo) {
                    STRING.encodeWithTag(writer, 1, value.pluginName)
                    STRING.encodeWithTag(writer, 2, value.pluginUrl)
                    writer.writeBytes(value.unknownFields)
                }

                override fun decode(reader: ProtoReader): PluginInfo {
                    var name: String? = null
                    var url: String? = null
                    val unknown = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> name = STRING.decode(reader)
                            2 -> url = STRING.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return PluginInfo(name, url, unknown)
                }

                // Returns the value itself rather than a copy without unknownFields.
                override fun redact(value: PluginInfo) = value
            }
    }
}
