/*
 * Resolves the on-device model a runner uses and tells subclasses when a managed model becomes
 * loadable. Local models are kept as given with no executor. Other models are installed and looked
 * up by name through the model manager and wrapped in a ModelExecutor. Once the executor reports
 * ready, the model is reread from stored preferences and passed to onModelLoaded. That callback
 * reads the Context from AppState, so it must be set by then.
 */
package app.inference;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.fritz.ModelExecutor;
import app.fritz.FritzModelManager;
import app.fritz.ModelPrefsKt;
import errors.ModelLoadException;

public abstract class ModelRunner<T> {

    /**
     * Receives the model reread from preferences after the executor is ready; only reached for
     * non-local models, and skipped when no stored model matches the name.
     */
    public abstract void onModelLoaded(OnDeviceModel model);

    private ModelExecutor executor;

    private OnDeviceModel model;

    public final ModelExecutor getExecutor() {
        return this.executor;
    }


    public final OnDeviceModel getModel() {
        return this.model;
    }

    public final void setModel(OnDeviceModel model) {
        this.model = model;
    }

    protected final boolean isModelChanged(OnDeviceModel currentOnDeviceModel, OnDeviceModel activeOnDeviceModel) {
        // Compares the two models by id only.
        return activeOnDeviceModel.getId() != currentOnDeviceModel.getId();
    }

    private static final String TAG = ModelRunner.class.getSimpleName();
    
    static {
        new Companion();
    }

    public ModelRunner(OnDeviceModel currentOnDeviceModel) {
        Handler handler;
        if (currentOnDeviceModel.isLocal()) {
            this.model = currentOnDeviceModel;
            this.executor = null;
        } else {
            // Non-local models are resolved through the model manager and reloaded once the executor is ready.
            FritzModelManager.Companion modelManager = FritzModelManager.companion;
            modelManager.installIncludedModel(currentOnDeviceModel);
            OnDeviceModel activeModel = modelManager.getModel(currentOnDeviceModel.getName());
            // A failed lookup by name means the model is not available, so construction fails with
            // ModelLoadException.
            if (activeModel == null) {
                throw new ModelLoadException();
            }
            this.model = activeModel;
            // The found model takes the caller's version before the executor is built from it.
            activeModel.setVersion(currentOnDeviceModel.getVersion());
            this.executor = new ModelExecutor(this.model);
            Looper looper = Looper.myLooper();
            if (looper != null) {
                handler = new Handler(looper);
            } else {
                handler = null;
            }
            ModelExecutor modelExecutor = this.executor;
            if (modelExecutor == null) {
                throw new NullPointerException();
            }
            modelExecutor.setCallback(new ModelExecutor.Callback() {
                @Override
                public void onReady() {
                    final class LoadModelAction implements Runnable {
                        @Override
                        public final void run() {
                            Context context = AppState.getAppContext();
                            if (context == null) {
                                throw new NullPointerException();
                            }
                            // Rereads by name from stored preferences, so subclasses get the
                            // persisted model rather than the instance held in this.model.
                            OnDeviceModel loadedModel = ModelPrefsKt.readModel(context, ModelRunner.this.getModel().getName());
                            if (loadedModel != null) {
                                ModelRunner.this.onModelLoaded(loadedModel);
                            }
                        }
                    }

                    // Run on the constructing thread's looper if there was one, otherwise inline.
                    Runnable action = new LoadModelAction();
                    if (handler != null) {
                        handler.post(action);
                    } else {
                        action.run();
                    }
                }
            });
        }
    }

    public static final class Companion {
        private Companion() {
        }

    }
}
