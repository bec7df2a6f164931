// Stand-in for the io.kinference ndarray types that TensorUtils builds: each holds its shape and
// its values in row-major order, every one computed by the init it is given.
package io.kinference.ndarray.arrays

import io.kinference.utils.inlines.InlineInt

/**
 * This stub holds the values as one boxed list in row-major order, whereas the kinference arrays
 * store their elements in primitive tiled blocks.
 */
public abstract class NDArray(public val shape: IntArray, public val values: List<Any>)

public abstract class NumberNDArray(shape: IntArray, values: List<Number>) : NDArray(shape, values)

public class LongNDArray private constructor(shape: IntArray, values: List<Long>) : NumberNDArray(shape, values) {
    public companion object {
        public operator fun invoke(vararg shape: Int, init: (InlineInt) -> Long): LongNDArray = LongNDArray(shape, fill(shape, init))

        @JvmName("invokeByIndices")
        public operator fun invoke(vararg shape: Int, init: (IntArray) -> Long): LongNDArray = LongNDArray(shape, fill(shape, init))
    }
}

public class IntNDArray private constructor(shape: IntArray, values: List<Int>) : NumberNDArray(shape, values) {
    public companion object {
        public operator fun invoke(vararg shape: Int, init: (InlineInt) -> Int): IntNDArray = IntNDArray(shape, fill(shape, init))

        @JvmName("invokeByIndices")
        public operator fun invoke(vararg shape: Int, init: (IntArray) -> Int): IntNDArray = IntNDArray(shape, fill(shape, init))
    }
}

public class FloatNDArray private constructor(shape: IntArray, values: List<Float>) : NumberNDArray(shape, values) {
    public companion object {
        public operator fun invoke(vararg shape: Int, init: (InlineInt) -> Float): FloatNDArray = FloatNDArray(shape, fill(shape, init))
    }
}

public class BooleanNDArray private constructor(shape: IntArray, values: List<Boolean>) : NDArray(shape, values) {
    public companion object {
        public operator fun invoke(vararg shape: Int, init: (InlineInt) -> Boolean): BooleanNDArray = BooleanNDArray(shape, fill(shape, init))

        @JvmName("invokeByIndices")
        public operator fun invoke(vararg shape: Int, init: (IntArray) -> Boolean): BooleanNDArray = BooleanNDArray(shape, fill(shape, init))
    }
}

private fun <T> fill(shape: IntArray, init: (InlineInt) -> T): List<T> = List(shape.fold(1, Int::times)) { init(InlineInt(it)) }

// Turns each flat index into its index along every dimension, the last dimension varying fastest.
@JvmName("fillByIndices")
private fun <T> fill(shape: IntArray, init: (IntArray) -> T): List<T> = fill(shape) { flat: InlineInt ->
    var rest = flat.value
    val indices = IntArray(shape.size)
    for (dim in shape.indices.reversed()) {
        indices[dim] = rest % shape[dim]
        rest /= shape[dim]
    }
    init(indices)
}
