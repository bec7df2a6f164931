/*
 * Prints the shape and values of a tensor padded from two ragged rows.
 */
package ai.grazie.utils.ki

public suspend fun main() {
    val tensor = TensorUtils.createInteger2DArray(listOf(listOf(5, 6, 7), listOf(8)))
    println("shape ${tensor.shape.toList()}, values ${tensor.values}")
}
