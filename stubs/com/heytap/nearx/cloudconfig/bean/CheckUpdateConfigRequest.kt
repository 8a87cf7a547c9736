// Stand-in for the config SDK's check-update request message (Wire, hand-written).
package com.heytap.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * The list and map are kept as passed, not copied into immutable collections as a Wire message
 * does, so later changes to a caller's list or map show through.
 */
class CheckUpdateConfigRequest(
    val item_list: List<CheckUpdateConfigItem> = emptyList(),
    val product_id: String? = null,
    val system_condition: SystemCondition? = null,
    val custom_params: Map<String, String> = emptyMap(),
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigRequest, Nothing>(ADAPTER, unknownFields) {

    /** The Java shape of the default-argument constructor: mask bit 4 leaves unknownFields empty. */
    constructor(
        item_list: List<CheckUpdateConfigItem>?, product_id: String?, system_condition: SystemCondition?,
        custom_params: Map<String, String>?, unknownFields: ByteString?, mask: Int, marker: Any?
    ) : this(
        if (mask and 1 != 0 || item_list == null) emptyList() else item_list, product_id, system_condition,
        if (mask and 8 != 0 || custom_params == null) emptyMap() else custom_params,
        if (mask and 16 != 0 || unknownFields == null) ByteString.EMPTY else unknownFields
    )

    @Deprecated("No builder", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError()

    /**
     * Unlike a Wire message, unknownFields are left out of this comparison and of hashCode.
     */
    override fun equals(other: Any?) = other is CheckUpdateConfigRequest && other.item_list == item_list &&
        other.product_id == product_id && other.system_condition == system_condition &&
        other.custom_params == custom_params

    override fun hashCode() = listOf(item_list, product_id, system_condition, custom_params).hashCode()

    override fun toString() = "CheckUpdateConfigRequest{item_list=$item_list, product_id=$product_id, " +
        "system_condition=$system_condition, custom_params=$custom_params}"

    companion object {
        private val PARAMS = ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING)

        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigRequest> =
            object : ProtoAdapter<CheckUpdateConfigRequest>(FieldEncoding.LENGTH_DELIMITED, CheckUpdateConfigRequest::class.java) {
                override fun encodedSize(value: CheckUpdateConfigRequest) =
                    CheckUpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(1, value.item_list) +
                        STRING.encodedSizeWithTag(2, value.product_id) +
                        SystemCondition.ADAPTER.encodedSizeWithTag(3, value.system_condition) +
                        PARAMS.encodedSizeWithTag(4, value.custom_params) + value.unknownFields.size

                override fun encode(writer: ProtoWriter, value: CheckUpdateConfigRequest) {
                    CheckUpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.item_list)
                    STRING.encodeWithTag(writer, 2, value.product_id)
                    SystemCondition.ADAPTER.encodeWithTag(writer, 3, value.system_condition)
                    PARAMS.encodeWithTag(writer, 4, value.custom_params)
                    writer.writeBytes(value.unknownFields)
                }

                override fun decode(reader: ProtoReader): CheckUpdateConfigRequest {
                    val items = mutableListOf<CheckUpdateConfigItem>()
                    var productId: String? = null
                    var condition: SystemCondition? = null
                    val params = mutableMapOf<String, String>()
                    val unknown = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> items.add(CheckUpdateConfigItem.ADAPTER.decode(reader))
                            2 -> productId = STRING.decode(reader)
                            3 -> condition = SystemCondition.ADAPTER.decode(reader)
                            4 -> params.putAll(PARAMS.decode(reader))
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return CheckUpdateConfigRequest(items, productId, condition, params, unknown)
                }

                // Returns the value itself, where a Wire message's redact drops unknownFields and
                // redacts the nested items and condition.
                override fun redact(value: CheckUpdateConfigRequest) = value
            }
    }
}
