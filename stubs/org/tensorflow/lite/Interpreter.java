// Stand-in for TensorFlow Lite's Interpreter: an engine that infers nothing. Tensors come from the model's
// first line if it is a header "uint8:1x224x224x3|float32:1x224x224x2" (inputs|outputs, ';' between tensors),
// else input float32 1x224x224x3 and output float32 1x224x224x1; run() fills the outputs with zeros.
package org.tensorflow.lite;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

public final class Interpreter {
    private Tensor[] inputs = {new Tensor(DataType.FLOAT32, new int[]{1, 224, 224, 3})};
    private Tensor[] outputs = {new Tensor(DataType.FLOAT32, new int[]{1, 224, 224, 1})};

    public Interpreter(File modelFile) {
        this(modelFile, null);
    }

    public Interpreter(File modelFile, Options options) {
        byte[] head = new byte[256];
        int n;
        try (InputStream in = new FileInputStream(modelFile)) {
            // A single read fills at most 256 bytes, and only what it returns is searched for a
            // header.
            n = Math.max(in.read(head), 0);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read model " + modelFile, e);
        }
        readHeader(head, n);
    }

    public Interpreter(ByteBuffer model) {
        this(model, null);
    }

    /**
     * Any buffer is accepted here, while TensorFlow Lite requires a direct or mapped one; the
     * duplicate reads from the start without moving the caller's position.
     */
    public Interpreter(ByteBuffer model, Options options) {
        ByteBuffer b = model.duplicate();
        b.rewind();
        byte[] head = new byte[Math.min(256, b.remaining())];
        b.get(head);
        readHeader(head, head.length);
    }

    /**
     * For example, the line "uint8:1x224x224x3|float32:1x224x224x2" gives one UINT8 input of shape
     * [1,224,224,3] and one FLOAT32 output of shape [1,224,224,2]; a line without exactly one '|'
     * keeps both defaults.
     */
    private void readHeader(byte[] head, int n) {
        String text = new String(head, 0, n, StandardCharsets.US_ASCII);
        int end = text.indexOf('\n');
        String[] sides = (end < 0 ? text : text.substring(0, end)).trim().split("\\|");
        if (sides.length != 2) {
            return;
        }
        try {
            Tensor[] in = parse(sides[0]);
            Tensor[] out = parse(sides[1]);
            inputs = in;
            outputs = out;
        } catch (IllegalArgumentException e) {
            // not a header: keep the defaults
        }
    }

    private static Tensor[] parse(String side) {
        String[] specs = side.split(";");
        Tensor[] tensors = new Tensor[specs.length];
        for (int i = 0; i < specs.length; i++) {
            String[] parts = specs[i].split(":");
            if (parts.length != 2) {
                throw new IllegalArgumentException(specs[i]);
            }
            String[] dims = parts[1].split("x");
            int[] shape = new int[dims.length];
            for (int d = 0; d < dims.length; d++) {
                shape[d] = Integer.parseInt(dims[d].trim());
            }
            tensors[i] = new Tensor(DataType.valueOf(parts[0].trim().toUpperCase(Locale.ROOT)), shape);
        }
        return tensors;
    }

    public Tensor getInputTensor(int index) {
        return inputs[index];
    }

    public Tensor getOutputTensor(int index) {
        return outputs[index];
    }

    public void run(Object input, Object output) {
        zero(output);
    }

    private static void zero(Object o) {
        if (o instanceof ByteBuffer) {
            ByteBuffer b = (ByteBuffer) o;
            for (int i = 0; i < b.limit(); i++) {
                b.put(i, (byte) 0);
            }
        } else if (o instanceof float[]) {
            Arrays.fill((float[]) o, 0f);
        } else if (o instanceof int[]) {
            Arrays.fill((int[]) o, 0);
        } else if (o instanceof byte[]) {
            Arrays.fill((byte[]) o, (byte) 0);
        } else if (o instanceof Object[]) {
            for (Object e : (Object[]) o) {
                zero(e);
            }
        }
    }

    public static class Options {
        public Options setNumThreads(int numThreads) {
            return this;
        }

        public Options setUseNNAPI(boolean useNNAPI) {
            return this;
        }
    }
}
