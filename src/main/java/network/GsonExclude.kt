/*
 * Pairs the annotation with a strategy that Gson consults for each class and field. NetworkFactory
 * registers the strategy for both serialization and deserialization.
 */
package network

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

/**
 * Marks classes and fields that Gson skips when serializing and deserializing
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FIELD, AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class GsonExclude {
    object GsonExclusionStrategy : ExclusionStrategy {
        override fun shouldSkipClass(clazz: Class<*>?): Boolean {
            // A null class or field gives false, so it is kept.
            return clazz?.getAnnotation(GsonExclude::class.java) != null
        }

        override fun shouldSkipField(f: FieldAttributes?): Boolean {
            return f?.getAnnotation(GsonExclude::class.java) != null
        }
    }
}
