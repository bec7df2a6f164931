// Stand-in for the io.kinference InlineInt: a flat element index handed to a tensor's init.
package io.kinference.utils.inlines

@JvmInline
public value class InlineInt(public val value: Int)
