// Stand-in for TensorFlow Lite's DataType: the element types of a tensor and their byte sizes.
package org.tensorflow.lite;

public enum DataType {
    FLOAT32(4), INT32(4), UINT8(1), INT64(8);

    private final int byteSize;

    DataType(int byteSize) {
        this.byteSize = byteSize;
    }

    public int byteSize() {
        return byteSize;
    }
}
