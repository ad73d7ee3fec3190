/*
 * Pairs a TensorFlow Lite tensor index with the tensor and byte buffer that subclasses fill in
 * when preparing against an interpreter.
 */
package app.inference;

import java.nio.ByteBuffer;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.Tensor;

public class TensorBuffer {
    private final int tensorIndex;
    public Tensor tensor;

    public ByteBuffer buffer;

    /**
     * The name argument is not stored; only the index is kept, fixed for the object's life.
     */
    public TensorBuffer(String name, int tensorIndex) {
        this.tensorIndex = tensorIndex;
    }

    public final boolean isUint8() {
        // Throws NullPointerException if no tensor has been set yet.
        return tensor.dataType() == DataType.UINT8;
    }


    public final int getTensorIndex() {
        return this.tensorIndex;
    }

    public final Tensor getTensor() {
        return this.tensor;
    }

    public final void setTensor(Tensor tensor) {
        this.tensor = tensor;
    }

    public final ByteBuffer getBuffer() {
        return this.buffer;
    }

    public final void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public final void rewindBuffer() {
        // Resets position to zero so the next read or write starts at the buffer's beginning.
        this.buffer.rewind();
    }
}
