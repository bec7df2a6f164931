/*
 * Checks the shape and row-major values of each TensorUtils builder, with run driving the suspend
 * builder to completion and check comparing its result. Values are compared as boxed lists, so 3L
 * and 3 differ and each case also pins the element type.
 */
package ai.grazie.utils.ki

import io.kinference.ndarray.arrays.NDArray
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class TensorUtilsTest {
    /**
     * Starts the block on an empty context and returns its outcome. The result is set only if the
     * block finishes without suspending before startCoroutine returns; otherwise the !! throws.
     * Failures inside the block are rethrown by getOrThrow, so assertThrows can see them.
     */
    private fun <T> run(block: suspend () -> T): T {
        var result: Result<T>? = null
        block.startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
        return result!!.getOrThrow()
    }

    private fun check(shape: List<Int>, values: List<Any>, block: suspend () -> NDArray) {
        val tensor = run(block)
        assertEquals(shape, tensor.shape.toList())
        assertEquals(values, tensor.values)
    }

    @Test
    fun `batches a flat list into a 1 x n tensor`() {
        check(listOf(1, 2), listOf(3L, 4L)) { TensorUtils.createBatchedLongNDArray(listOf(3, 4)) }
        check(listOf(1, 2), listOf(3, 4)) { TensorUtils.createBatchedIntNDArray(listOf(3, 4)) }
        check(listOf(1, 2), listOf(true, false)) { TensorUtils.createBatchedBoolean2DArray(listOf(true, false)) }
    }

    @Test
    fun `right-pads ragged rows into a 2D tensor`() {
        val rows = listOf(listOf(5, 6, 7), listOf(8))
        // The width is the longest row, 3, so the row [8] becomes 8, 0, 0 with the default padding
        // of 0.
        check(listOf(2, 3), listOf(5L, 6L, 7L, 8L, 0L, 0L)) { TensorUtils.createInteger2DArray(rows) }
        check(listOf(2, 3), listOf(5, 6, 7, 8, 0, 0)) { TensorUtils.create2DInt32Array(rows) }
        check(listOf(2, 2), listOf(true, false, true, true)) {
            TensorUtils.createBatchedBoolean2DArray(listOf(listOf(true), listOf(true, true)))
        }
    }

    @Test
    fun `pads a batch of sequence lists into a 3D tensor`() {
        // The shape is batch 2, at most 2 sequences and at most 3 tokens. The first item's one
        // sequence gives 1, 2, 0, and its missing second sequence becomes a whole row of zeros.
        check(listOf(2, 2, 3), listOf(1L, 2L, 0L, 0L, 0L, 0L, 3L, 0L, 0L, 4L, 5L, 6L)) {
            TensorUtils.createInteger3DArray(listOf(listOf(listOf(1, 2)), listOf(listOf(3), listOf(4, 5, 6))))
        }
    }

    @Test
    fun `wraps one value in a tensor of shape 1`() {
        check(listOf(1), listOf(1.5f)) { TensorUtils.create1DFloatArray(1.5f) }
        check(listOf(1), listOf(7L)) { TensorUtils.create1DLongArray(7) }
        check(listOf(1), listOf(7)) { TensorUtils.create1DIntArray(7) }
    }

    @Test
    fun `turns an IntArray into a 1D int32 tensor without batch dimension`() {
        // Unlike the batched builders, the shape is just the array length, 3, not 1 by 3.
        check(listOf(3), listOf(1, 2, 3)) { TensorUtils.create1DInt32Array(intArrayOf(1, 2, 3)) }
    }

    @Test
    fun `fills padded cells with the given padding`() {
        val rows = listOf(listOf(5), listOf(6, 7))
        check(listOf(2, 2), listOf(5L, -1L, 6L, 7L)) { TensorUtils.createInteger2DArray(rows, paddingIdx = -1) }
        check(listOf(2, 2), listOf(5, -1, 6, 7)) { TensorUtils.create2DInt32Array(rows, paddingIdx = -1) }
        check(listOf(1, 2, 2), listOf(5L, -1L, 6L, 7L)) { TensorUtils.createInteger3DArray(listOf(rows), paddingIdx = -1) }
        check(listOf(2, 2), listOf(false, true, false, false)) {
            TensorUtils.createBatchedBoolean2DArray(listOf(listOf(false), listOf(false, false)), paddingValue = true)
        }
    }

    @Test
    fun `handles empty data as the comments say`() {
        assertThrows<IllegalArgumentException> { run { TensorUtils.createInteger2DArray(emptyList()) } }
        assertThrows<IllegalArgumentException> { run { TensorUtils.createInteger3DArray(emptyList()) } }
        assertThrows<IllegalArgumentException> { run { TensorUtils.createBatchedBoolean2DArray(emptyList<List<Boolean>>()) } }
        // Unlike the other empty cases, these inputs fail with NoSuchElementException rather than
        // IllegalArgumentException.
        assertThrows<NoSuchElementException> { run { TensorUtils.create2DInt32Array(emptyList()) } }
        assertThrows<NoSuchElementException> { run { TensorUtils.createInteger3DArray(listOf(emptyList())) } }
        // An empty flat list is not rejected: it gives a 1 by 0 tensor with no values.
        check(listOf(1, 0), emptyList()) { TensorUtils.createBatchedLongNDArray(emptyList()) }
    }
}
