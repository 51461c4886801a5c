package com.ab.video.player.music.utils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Reads a JSON array into an ArrayList as Gson does, except that whole numbers come back as Long
 * (Gson makes every number a Double), so stored ids compare equal to Video ids.
 */
class ListDeserializerDoubleAsIntFix : JsonDeserializer<ArrayList<Any?>> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ArrayList<Any?> {
        return read(json) as ArrayList<Any?>
    }

    private fun read(json: JsonElement): Any? {
        return when {
            json.isJsonArray -> json.asJsonArray.mapTo(ArrayList<Any?>()) { read(it) }
            json.isJsonObject -> json.asJsonObject.entrySet().associateTo(LinkedHashMap<String, Any?>()) { it.key to read(it.value) }
            json.isJsonNull -> null
            json.asJsonPrimitive.isNumber -> {
                val number = json.asBigDecimal
                try {
                    number.longValueExact()
                } catch (e: ArithmeticException) {
                    number.toDouble()
                }
            }
            json.asJsonPrimitive.isBoolean -> json.asBoolean
            else -> json.asString
        }
    }
}
