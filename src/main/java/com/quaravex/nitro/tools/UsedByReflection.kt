package com.quaravex.nitro.tools

/**
 * Elements annotated with this annotation will use reflection to be invoked elsewhere
 */
@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR, AnnotationTarget.TYPE)
@Retention(AnnotationRetention.RUNTIME)
annotation class UsedByReflection
