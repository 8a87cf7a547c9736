// Stand-in for the config SDK's database config row message: an id and the text columns data1..data20 (Wire, hand-written).
package com.heytap.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

class CoreEntity(
    val id: Long? = null,
    val data1: String? = null, val data2: String? = null, val data3: String? = null, val data4: String? = null,
    val data5: String? = null, val data6: String? = null, val data7: String? = null, val data8: String? = null,
    val data9: String? = null, val data10: String? = null, val data11: String? = null, val data12: String? = null,
    val data13: String? = null, val data14: String? = null, val data15: String? = null, val data16: String? = null,
    val data17: String? = null, val data18: String? = null, val data19: String? = null, val data20: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CoreEntity, Nothing>(ADAPTER, unknownFields) {

    @Deprecated("No builder", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError()

    /** data1..data20 in column order. */
    fun columns() = listOf(
        data1, data2, data3, data4, data5, data6, data7, data8, data9, data10,
        data11, data12, data13, data14, data15, data16, data17, data18, data19, data20
    )

    /**
     * Unlike a Wire message, equals and hashCode here ignore unknownFields.
     */
    override fun equals(other: Any?) = other is CoreEntity && other.id == id && other.columns() == columns()

    override fun hashCode() = columns().hashCode() * 31 + id.hashCode()

    /**
     * Only non-null data columns are listed, but id is printed even when null; a Wire message's
     * toString leaves out every null field.
     */
    override fun toString() = "CoreEntity{id=$id, " +
        columns().withIndex().filter { it.value != null }.joinToString { "data${it.index + 1}=${it.value}" } + "}"

    companion object {
        // Tag 1 is the id, tags 2..21 are data1..data20.
        @JvmField
        val ADAPTER: ProtoAdapter<CoreEntity> =
            object : ProtoAdapter<CoreEntity>(FieldEncoding.LENGTH_DELIMITED, CoreEntity::class.java) {
                override fun encodedSize(value: CoreEntity): Int {
                    var size = INT64.encodedSizeWithTag(1, value.id) + value.unknownFields.size
                    value.columns().forEachIndexed { i, s -> size += STRING.encodedSizeWithTag(i + 2, s) }
                    return size
                }

                override fun encode(writer: ProtoWriter, value: CoreEntity) {
                    INT64.encodeWithTag(writer, 1, value.id)
                    value.columns().forEachIndexed { i, s -> STRING.encodeWithTag(writer, i + 2, s) }
                    writer.writeBytes(value.unknownFields)
                }

                override fun decode(reader: ProtoReader): CoreEntity {
                    var id: Long? = null
                    val d = arrayOfNulls<String>(20)
                    val unknown = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> id = INT64.decode(reader)
                            in 2..21 -> d[tag - 2] = STRING.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return CoreEntity(
                        id, d[0], d[1], d[2], d[3], d[4], d[5], d[6], d[7], d[8], d[9],
                        d[10], d[11], d[12], d[13], d[14], d[15], d[16], d[17], d[18], d[19], unknown
                    )
                }

                // Returns the value itself, where a Wire message's redact drops unknownFields.
                override fun redact(value: CoreEntity) = value
            }
    }
}
