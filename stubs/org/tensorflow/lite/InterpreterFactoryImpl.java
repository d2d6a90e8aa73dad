// Stand-in for the TensorFlow Lite runtime (the native interpreter of org.tensorflow:tensorflow-lite), whose
// libraries are built for Android and cannot load on this JVM. TensorFlowLite finds this class by its name, as it
// finds the real one. The interpreter takes the tensors' shapes and types from the model file but runs no graph:
// it turns its image input (float HWC RGB in -1..1) into a cartoon-like image itself (a box blur, colours
// quantised to a few levels, dark lines where the brightness changes sharply).
package org.tensorflow.lite;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;

import org.tensorflow.lite.nnapi.NnApiDelegate;
import org.tensorflow.lite.schema.Model;
import org.tensorflow.lite.schema.SubGraph;
import org.tensorflow.lite.schema.TensorType;

final class InterpreterFactoryImpl implements InterpreterFactoryApi {

    @Override
    public InterpreterApi create(File modelFile, InterpreterApi.Options options) {
        throw new UnsupportedOperationException("stand-in: models are given as buffers");
    }

    @Override
    public InterpreterApi create(ByteBuffer model, InterpreterApi.Options options) {
        return new CartoonInterpreter(model);
    }

    @Override
    public String runtimeVersion() {
        return "stand-in";
    }

    @Override
    public String schemaVersion() {
        return "3";
    }

    @Override
    public NnApiDelegate.PrivateInterface createNnApiDelegateImpl(NnApiDelegate.Options options) {
        throw new UnsupportedOperationException("stand-in: no NNAPI");
    }

    /** A tensor as the model file declares it. */
    private static final class Info implements Tensor {
        private final org.tensorflow.lite.schema.Tensor declared;
        private final int index;

        Info(SubGraph graph, int index) {
            this.declared = graph.tensors(index);
            this.index = index;
        }

        @Override public DataType dataType() { return declared.type() == TensorType.FLOAT32 ? DataType.FLOAT32 : DataType.UINT8; }
        @Override public int numDimensions() { return declared.shapeLength(); }
        @Override public int numBytes() { return numElements() * dataType().byteSize(); }
        @Override public int numElements() {
            int n = 1;
            for (int d : shape()) n *= d;
            return n;
        }
        @Override public int[] shape() {
            int[] s = new int[declared.shapeLength()];
            for (int i = 0; i < s.length; i++) s[i] = declared.shape(i);
            return s;
        }
        @Override public int[] shapeSignature() { return shape(); }
        @Override public int index() { return index; }
        @Override public String name() { return declared.name(); }
        @Override public QuantizationParams quantizationParams() { return new QuantizationParams(0, 0); }
        @Override public ByteBuffer asReadOnlyBuffer() { throw new UnsupportedOperationException("stand-in"); }
    }

    private static final class CartoonInterpreter implements InterpreterApi {
        private static final int LEVELS = 5;
        private static final float EDGE = 0.2f;
        private final SubGraph graph;

        CartoonInterpreter(ByteBuffer model) {
            graph = Model.getRootAsModel(model.duplicate()).subgraphs(0);
        }

        @Override
        public void run(Object input, Object output) {
            runForMultipleInputsOutputs(new Object[]{input}, Map.of(0, output));
        }

        @Override
        public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
            int[] shape = getOutputTensor(0).shape();
            int h = shape[shape.length - 3], w = shape[shape.length - 2];
            float[] px = new float[h * w * 3];
            FloatBuffer in = floats(inputs[0]);
            if (in.remaining() != px.length) {
                throw new IllegalArgumentException("input has " + in.remaining() + " floats, the model takes " + px.length);
            }
            in.get(px);
            float[] smooth = blur(blur(px, w, h, true), w, h, false);
            float[] out = new float[px.length];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int i = (y * w + x) * 3;
                    float gx = luma(smooth, i + (x + 1 < w ? 3 : 0)) - luma(smooth, i - (x > 0 ? 3 : 0));
                    float gy = luma(smooth, i + (y + 1 < h ? w * 3 : 0)) - luma(smooth, i - (y > 0 ? w * 3 : 0));
                    boolean edge = Math.abs(gx) + Math.abs(gy) > EDGE;
                    for (int c = 0; c < 3; c++) {
                        float level = Math.round((smooth[i + c] + 1) / 2 * (LEVELS - 1));
                        out[i + c] = edge ? -1f : level / (LEVELS - 1) * 2 - 1;
                    }
                }
            }
            floats(outputs.get(0)).put(out);
        }

        private static FloatBuffer floats(Object buffer) {
            return ((ByteBuffer) buffer).duplicate().order(ByteOrder.nativeOrder()).rewind().asFloatBuffer();
        }

        private static float luma(float[] px, int i) {
            return 0.299f * px[i] + 0.587f * px[i + 1] + 0.114f * px[i + 2];
        }

        /** Mean of each colour over up to 5 neighbours in a row (across) or in a column. */
        private static float[] blur(float[] px, int w, int h, boolean across) {
            float[] out = new float[px.length];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    for (int c = 0; c < 3; c++) {
                        float sum = 0;
                        int n = 0;
                        for (int d = -2; d <= 2; d++) {
                            int xx = across ? x + d : x, yy = across ? y : y + d;
                            if (xx >= 0 && xx < w && yy >= 0 && yy < h) {
                                sum += px[(yy * w + xx) * 3 + c];
                                n++;
                            }
                        }
                        out[(y * w + x) * 3 + c] = sum / n;
                    }
                }
            }
            return out;
        }

        @Override public void allocateTensors() { }
        @Override public void resizeInput(int idx, int[] dims) { throw new UnsupportedOperationException("stand-in"); }
        @Override public void resizeInput(int idx, int[] dims, boolean strict) { resizeInput(idx, dims); }
        @Override public int getInputTensorCount() { return graph.inputsLength(); }
        @Override public int getInputIndex(String name) { throw new UnsupportedOperationException("stand-in"); }
        @Override public Tensor getInputTensor(int i) { return new Info(graph, graph.inputs(i)); }
        @Override public int getOutputTensorCount() { return graph.outputsLength(); }
        @Override public int getOutputIndex(String name) { throw new UnsupportedOperationException("stand-in"); }
        @Override public Tensor getOutputTensor(int i) { return new Info(graph, graph.outputs(i)); }
        @Override public Long getLastNativeInferenceDurationNanoseconds() { return null; }
        @Override public void close() { }
    }
}
