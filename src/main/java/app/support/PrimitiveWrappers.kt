package app.support

import kotlin.reflect.KClass

/**
 * Non-primitive classes come back unchanged. For example Int::class, whose Java class is primitive
 * int, maps to java.lang.Integer, and void maps to Void.
 */
fun KClass<*>.asWrapperClass(): Class<*> =
    java.let {
        if (!it.isPrimitive) it else
            when (it.name) {
                "boolean" -> java.lang.Boolean::class.java
                "char" -> Character::class.java
                "byte" -> java.lang.Byte::class.java
                "short" -> java.lang.Short::class.java
                "int" -> Integer::class.java
                "float" -> java.lang.Float::class.java
                "long" -> java.lang.Long::class.java
                "double" -> java.lang.Double::class.java
                "void" -> Void::class.java

                else -> it
            }
    }
