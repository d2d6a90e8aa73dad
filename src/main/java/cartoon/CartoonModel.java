/*
 * Runs a cartoon-style image model with TensorFlow Lite. create loads the model asset and builds
 * two processors: one resizes input pixels and scales them into floats for the model, the other
 * maps model output back to byte pixels. process runs the model once and returns a Frame that
 * holds the raw output buffer, and getOutput converts that buffer on demand. close releases the
 * model.
 */
package cartoon;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.support.common.ops.CastOp;
import org.tensorflow.lite.support.common.ops.DequantizeOp;
import org.tensorflow.lite.support.common.ops.NormalizeOp;
import org.tensorflow.lite.support.common.ops.QuantizeOp;
import org.tensorflow.lite.support.image.ImageProcessor;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.image.ops.ResizeOp;
import org.tensorflow.lite.support.metadata.MetadataExtractor;
import org.tensorflow.lite.support.model.Model;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

public final class CartoonModel {

  private final Model model;
  private final ImageProcessor inputProcessor;
  private final ImageProcessor outputProcessor;

  private CartoonModel(Context context, Model.Options options) throws IOException {
    model = Model.createModel(context, "model_cartoon.tflite", options);

    MetadataExtractor reader = new MetadataExtractor(model.getData());
    //输入
    ImageProcessor.Builder processorBuilder = new ImageProcessor.Builder()
        .add(new ResizeOp(512, 512, ResizeOp.ResizeMethod.NEAREST_NEIGHBOR))
        .add(new NormalizeOp(new float[]{127.5f}, new float[]{127.5f}))
        .add(new QuantizeOp(0, 0))
        .add(new CastOp(DataType.FLOAT32));

    inputProcessor = processorBuilder.build();


    outputProcessor = new ImageProcessor
        .Builder()
        .add(new DequantizeOp(0, 0))
        .add(new NormalizeOp(new float[]{-1.0f}, new float[]{0.00784313f}))
        .add(new CastOp(DataType.UINT8))
        .build();
  }

  public static CartoonModel create(Context context) throws IOException {
    Model.Options options = new Model.Options.Builder().build();
    return new CartoonModel(context, options);
  }

  public void close() {
    model.close();
  }

  public Frame process(TensorImage inputImage) {
    inputImage.getHeight();
    inputImage.getWidth();

    TensorImage processedImage = inputProcessor.process(inputImage);
    // Each call allocates a fresh Frame, so earlier frames keep their own results.
    Frame frame = new Frame(model);
    Object[] inputs = new Object[]{processedImage.getBuffer()};
    // The model writes output tensor 0 directly into the frame's buffer through the index-0 entry
    // of the map.
    model.run(inputs, frame.buildOutputs());

    return frame;
  }

  public class Frame {
    // Output tensor, filled by the model run
    private TensorImage image;

    private Frame(Model model) {
      image = new TensorImage(DataType.FLOAT32);
      // The buffer is sized from the shape of the model's first output tensor so the run can fill
      // it in place.
      image.load(TensorBuffer.createFixedSize(model.getOutputTensorShape(0), DataType.FLOAT32));
    }

    private Map<Integer, Object> buildOutputs() {
      Map<Integer, Object> outputs = new HashMap<>();
      outputs.put(0, image.getBuffer());
      return outputs;
    }

    //预测结果
    public TensorImage getOutput() {
      // Converts again on every call, producing a new image from the raw buffer.
      return outputProcessor.process(image);
    }

  }
}
