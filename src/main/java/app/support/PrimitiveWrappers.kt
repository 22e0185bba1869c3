/*
 * Maps a KClass to its boxed Java class. For example, Int::class, whose Java class is the
 * primitive int, becomes Integer. Non-primitive classes are returned unchanged.
 */
package app.support

import kotlin.reflect.KClass
import java.lang.Boolean as JBoolean
import java.lang.Byte as JByte
import java.lang.Short as JShort
import java.lang.Float as JFloat
import java.lang.Long as JLong
import java.lang.Double as JDouble

fun KClass<*>.asWrapperClass(): Class<*> =
    java.let {
        // Primitives are matched by their Java name; void maps to Void, and an unlisted name falls
        // back to the class itself.
        if (!it.isPrimitive) it else
            when (it.name) {
                "boolean" -> JBoolean::class.java
                "char" -> Character::class.java
                "byte" -> JByte::class.java
                "short" -> JShort::class.java
                "int" -> Integer::class.java
                "float" -> JFloat::class.java
                "long" -> JLong::class.java
                "double" -> JDouble::class.java
                "void" -> Void::class.java

                else -> it
            }
    }
