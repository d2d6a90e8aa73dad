package app.toon.preview

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.media.Logger
import app.toon.ToonResult
import app.util.ImageFiles
import app.util.ImageSaver
import cartoon.CartoonModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.tensorflow.lite.support.image.TensorImage

/**
 * process() posts Idle at once, then on the IO dispatcher loads the source photo, runs CartoonModel on it
 * and saves the toon as a JPEG: Success carries the source and the toon file's URIs. A photo that can't be
 * read, or any error of the model or the save, posts Failure.
 */
class ToonPreviewViewModel(application: Application) : AndroidViewModel(application) {
  var sourceUri: Uri? = null

  /** The toon style, handed to the editor. */
  val mode: String = MODE_CARTOON

  private val _result = MutableLiveData<ToonResult>()
  val result: LiveData<ToonResult> get() = _result

  fun process(): Job {
    _result.value = ToonResult.Idle.INSTANCE
    return viewModelScope.launch(Dispatchers.IO) {
      _result.postValue(try {
        cartoonize(sourceUri!!)
      } catch (e: Exception) {
        Logger.error("ToonPreviewViewModel", "toon failed: $e")
        ToonResult.Failure.INSTANCE
      })
    }
  }

  private fun cartoonize(uri: Uri): ToonResult {
    val app = getApplication<Application>()
    val photo = ImageSaver.INSTANCE.loadBitmap(app, uri, SIZE, SIZE) ?: return ToonResult.Failure.INSTANCE
    val model = CartoonModel.create(app)
    try {
      val toon = model.process(TensorImage.fromBitmap(photo)).output.bitmap
      val file = ImageFiles.saveBitmap(app, "toon", toon, false, true)
      return ToonResult.Success(uri, Uri.fromFile(file))
    } finally {
      model.close()
    }
  }

  companion object {
    const val MODE_CARTOON = "cartoon"
    private const val SIZE = 512
  }
}
