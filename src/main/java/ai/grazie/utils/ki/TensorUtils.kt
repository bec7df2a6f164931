package ai.grazie.utils.ki

import io.kinference.ndarray.arrays.BooleanNDArray
import io.kinference.ndarray.arrays.FloatNDArray
import io.kinference.ndarray.arrays.IntNDArray
import io.kinference.ndarray.arrays.LongNDArray
import io.kinference.ndarray.arrays.NDArray
import io.kinference.ndarray.arrays.NumberNDArray
import io.kinference.utils.inlines.InlineInt

// TODO: DRY
public object TensorUtils {

    /**
     * Creates a batched LongNDArray from [data]
     */
    public suspend fun createBatchedLongNDArray(data: List<Int>): NumberNDArray {
        // The leading 1 is the batch dimension, so n values give shape [1, n] and empty data gives
        // [1, 0].
        val shape = intArrayOf(1, data.size)
        return LongNDArray(*shape) { idx: InlineInt -> data[idx.value].toLong() }
    }

    /**
     * Creates a batched IntNDArray from [data]
     */
    public suspend fun createBatchedIntNDArray(data: List<Int>): NumberNDArray {
        val shape = intArrayOf(1, data.size)
        return IntNDArray(*shape) { idx: InlineInt -> data[idx.value] }
    }

    /**
     * Creates a 2D integer KIT input tensor from [data]
     */
    public suspend fun createInteger2DArray(data: List<List<Int>>, paddingIdx: Int = 0): NumberNDArray {
        // Fails with IllegalArgumentException before maxOf sees an empty list.
        require(data.isNotEmpty())

        // Widened once so each padded cell reuses it.
        val paddingIdxLong = paddingIdx.toLong()
        val maxLength = data.maxOf { it.size }
        val shape = intArrayOf(data.size, maxLength)

        // Ragged rows are right-padded to the longest row. For example, [[5,6,7],[8]] with padding
        // 0 becomes the 2x3 tensor [[5,6,7],[8,0,0]].
        val array = LongNDArray(*shape) { (outerIndex, innerIndex): IntArray ->
            if (innerIndex < data[outerIndex].size) {
                data[outerIndex][innerIndex].toLong()
            } else {
                paddingIdxLong
            }
        }
        return array
    }

    /**
     * Creates a 2D int32 KIT input tensor from [data]
     */
    public suspend fun create2DInt32Array(data: List<List<Int>>, paddingIdx: Int = 0): NumberNDArray {
        // Empty data makes maxOf throw NoSuchElementException.
        val maxLength = data.maxOf { it.size }
        val shape = intArrayOf(data.size, maxLength)

        val array = IntNDArray(*shape) { (outerIndex, innerIndex): IntArray ->
            if (innerIndex < data[outerIndex].size) {
                data[outerIndex][innerIndex]
            } else {
                paddingIdx
            }
        }
        return array
    }

    /**
     * Creates a 3D integer KIT input tensor from [data]
     */
    public suspend fun createInteger3DArray(data: List<List<List<Int>>>, paddingIdx: Int = 0): NumberNDArray {
        require(data.isNotEmpty())

        val paddingIdxLong = paddingIdx.toLong()
        val maxLength2Dim = data.maxOf { it.size }
        // Each batch entry is padded to the most sequences and to the longest sequence anywhere.
        // For example, [[[1,2]],[[3],[4,5,6]]] gets shape 2x2x3. An empty entry makes inner.maxOf
        // throw NoSuchElementException.
        val maxLength3Dim = data.maxOf { inner -> inner.maxOf { it.size } }
        val shape = intArrayOf(data.size, maxLength2Dim, maxLength3Dim)

        val array = LongNDArray(*shape) { (dim1, dim2, dim3): IntArray ->
            if (dim2 < data[dim1].size && dim3 < data[dim1][dim2].size) {
                data[dim1][dim2][dim3].toLong()
            } else {
                paddingIdxLong
            }
        }
        return array
    }

    /**
     * Creates a batched BooleanNDArray from [data]
     */
    public suspend fun createBatchedBoolean2DArray(data: List<Boolean>): NDArray {
        val shape = intArrayOf(1, data.size)
        val array = BooleanNDArray(*shape) { idx: InlineInt -> data[idx.value] }

        return array
    }

    /**
     * Creates a 2D Boolean KIT input tensor from [data] with given [paddingValue]
     */
    public suspend fun createBatchedBoolean2DArray(data: List<List<Boolean>>, paddingValue: Boolean = false): NDArray {
        require(data.isNotEmpty())

        val maxLength = data.maxOf { it.size }
        val shape = intArrayOf(data.size, maxLength)

        val array = BooleanNDArray(*shape) { (outerIndex, innerIndex): IntArray ->
            if (innerIndex < data[outerIndex].size) {
                data[outerIndex][innerIndex]
            } else {
                paddingValue
            }
        }
        return array
    }

    /**
     * Creates a batched FloatNDArray out of a single [value]
     */
    public suspend fun create1DFloatArray(value: Float): NumberNDArray {
        val shape = intArrayOf(1)
        val array = FloatNDArray(*shape) { _: InlineInt -> value }
        return array
    }

    /**
     * Creates a batched LongNDArray out of a single [value]
     */
    public suspend fun create1DLongArray(value: Int): NumberNDArray {
        val shape = intArrayOf(1)
        // The Int is widened so the tensor holds int64 values.
        val array = LongNDArray(*shape) { _: InlineInt -> value.toLong() }
        return array
    }

    /**
     * Creates a batched IntNDArray out of a single [value]
     */
    public suspend fun create1DIntArray(value: Int): NumberNDArray {
        val shape = intArrayOf(1)
        return IntNDArray(*shape) { _: InlineInt -> value }
    }

    /**
     * Creates a batched int32 KIT input tensor out of [array]
     */
    public suspend fun create1DInt32Array(array: IntArray): NumberNDArray {
        // This has no batch dimension: n values give shape [n].
        val shape = intArrayOf(array.size)
        return IntNDArray(*shape) { idx: InlineInt -> array[idx.value] }
    }
}
