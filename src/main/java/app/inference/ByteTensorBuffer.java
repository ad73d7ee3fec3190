/*
 * Sizes a direct, native-order byte buffer to hold one interpreter input tensor.
 */
package app.inference;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.tensorflow.lite.Interpreter;

public class ByteTensorBuffer extends TensorBuffer {
    public ByteTensorBuffer(String name, int tensorIndex) {
        super(name, tensorIndex);
    }

    public final void prepare(Interpreter interpreter) {

        tensor = interpreter.getInputTensor(getTensorIndex());
        // Capacity is element count times bytes per element, e.g. a 1x224x224x3 UINT8 input gives
        // 150528 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(tensor.numElements() * tensor.dataType().byteSize());
        setBuffer(buffer);
        buffer.order(ByteOrder.nativeOrder());
    }
}
