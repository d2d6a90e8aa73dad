/*
 * Copies picked URIs into the cache on a background thread and publishes progress and results as
 * LiveData.
 */
package app.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.events.SingleLiveEvent
import app.util.FileUtils
import co.talvovel.android.views.photovideo.ProcessState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PhotoVideoViewModel(application: Application) : AndroidViewModel(application) {
  val status = MutableLiveData<ProcessState>()

  val processedUris = SingleLiveEvent<List<String>>()

  /**
   * postValue is needed off the main thread; a null list still posts SUCCESS with an empty result.
   * The Job is cancelled when the ViewModel is cleared.
   */
  fun copyAndProcess(uris: List<String>?): Job {
    return viewModelScope.launch(Dispatchers.IO) {
      status.postValue(ProcessState.PROCESSING)

      val copiedUris = uris.orEmpty().map { uriStr ->
        val uri = Uri.parse(uriStr)
        FileUtils.copyUriToCache(getApplication(), uri)
      }

      status.postValue(ProcessState.SUCCESS)
      processedUris.postValue(copiedUris)
    }
  }
}
