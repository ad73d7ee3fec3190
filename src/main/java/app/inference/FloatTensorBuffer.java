/*
 * Wraps an interpreter output tensor in a direct native-order buffer and reads floats and image
 * dimensions from it; prepare must run first, since getSize and readFloat use the tensor it sets.
 */
package app.inference;

import android.util.Size;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.tensorflow.lite.Interpreter;

public class FloatTensorBuffer extends TensorBuffer {
    public FloatTensorBuffer(String name, int tensorIndex) {
        super(name, tensorIndex);
    }

    public final void prepare(Interpreter interpreter) {
        tensor = interpreter.getOutputTensor(getTensorIndex());
        ByteBuffer buffer = ByteBuffer.allocateDirect(tensor.numElements() * tensor.dataType().byteSize());
        setBuffer(buffer);
        buffer.order(ByteOrder.nativeOrder());
    }

    // Width is taken from dimension 2 and height from dimension 1.
    public final Size getSize() {
        int[] dimensions = tensor.shape();
        // Needs a shape of at least three dimensions, such as batch, height, width.
        return new Size(dimensions[2], dimensions[1]);
    }

    public final float readFloat(int index) {
        int byteSize = tensor.dataType().byteSize();
        // Index counts elements, not bytes: for a FLOAT32 tensor index 3 reads at byte offset 12.
        return buffer.getFloat(index * byteSize);
    }
}
