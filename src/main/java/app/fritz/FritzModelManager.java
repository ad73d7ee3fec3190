/*
 * Stores bundled on-device models in the preference store and reads them back, handing all storage
 * to ModelPrefsKt through a single companion instance. installIncludedModel logs an install event
 * and sets the downloaded flag the first time a given name and version is installed. It then saves
 * the bundled model unless a stored copy with an existing file and a higher version is present.
 * getModel and updateModelMetadata read the same JSON record, and the latter rewrites it only when
 * one exists.
 */
package app.fritz;

import android.content.Context;

import events.Event;
import app.inference.AppState;
import app.inference.OnDeviceModel;
import app.keys.ModelKeys;
import app.tasks.ModelInstallEvent;

import java.io.File;
import java.util.List;
import java.util.Map;

public final class FritzModelManager {
  public static final Companion companion = new Companion();
  public static final class Companion {
    private Companion() {
    }

    public void installIncludedModel(OnDeviceModel includedOnDeviceModel) {
      Context context = AppState.getAppContext();
      OnDeviceModel existingModel = ModelPrefsKt.readModel(context, includedOnDeviceModel.getName());
      // The flag is keyed by name and version, so each new bundled version logs its own install
      // event once.
      if (!ModelPrefsKt.isModelDownloaded(context, includedOnDeviceModel)) {
        Event installEvent = ModelInstallEvent.createEvent(includedOnDeviceModel);
        AppState.getSessionManager().logEvent(installEvent);
        ModelPrefsKt.setModelFlag(context, includedOnDeviceModel, true);
      }

      if (existingModel == null) {
        ModelPrefsKt.saveModel(context, includedOnDeviceModel);
      } else {
        // Overwrite when the stored model file is gone or it is not newer than the bundled one.
        File modelFile = new File(existingModel.getPath());
        // For example, a stored version 3 with its file present beats a bundled 2 and is kept,
        // while a stored 2 against a bundled 2 is overwritten.
        if (!modelFile.exists() || existingModel.getVersion() <= includedOnDeviceModel.getVersion()) {
          ModelPrefsKt.saveModel(context, includedOnDeviceModel);
        }
      }
    }

    public OnDeviceModel getModel(String modelId) {
      Context context = AppState.getAppContext();
      return ModelPrefsKt.readModel(context, modelId);
    }

    public int getModelVersion(Context context, String modelId) {
      // Returns -1 when no version has been stored under this key.
      return ModelPrefsKt.readInt(context, ModelKeys.versionIdKey(modelId));
    }

    public void updateModelMetadata(Context context, String modelId, List<String> labels, Map<String, String> metadata) {
      OnDeviceModel model = ModelPrefsKt.readModel(context, modelId);
      // Does nothing when no record exists for this id, so metadata is never saved without a
      // model.
      if (model != null) {
        model.setMetadata(metadata);
        model.setTags(labels);
        ModelPrefsKt.saveModel(context, model);
      }
    }
  }
}
