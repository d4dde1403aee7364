/*
 * Value holder that pairs a KClass with its Java reflection Type and an optional KType. Equality
 * and hashing use all three fields, so instances can be compared or used as map keys.
 */
package app.typeinfo

import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlin.reflect.KType

class TypeInfo(
    reifiedType: Type,
    type: KClass<*>,
    kotlinType: KType?
) {
    val type: KClass<*> = type
    val reifiedType: Type = reifiedType
    val kotlinType: KType? = kotlinType

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is TypeInfo) {
            return false
        }
        return type == other.type && reifiedType == other.reifiedType && kotlinType == other.kotlinType
    }

    override fun hashCode(): Int {
        // Folds the hashes with 31: for type, reifiedType and kotlinType hashes of 1, 2 and null
        // this gives (1*31 + 2)*31 + 0 = 1023. Int overflow just wraps.
        var result = type.hashCode() * 31
        result = (reifiedType.hashCode() + result) * 31
        return result + (kotlinType?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "TypeInfo(type=$type, reifiedType=$reifiedType, kotlinType=$kotlinType)"
    }
}
