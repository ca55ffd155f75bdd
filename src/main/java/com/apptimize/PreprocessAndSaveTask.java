/*
 * Task that sends metaData through the holder's preprocessor. The preprocessor gets a callback
 * from ResultsController that combines the metadata, the holder's options and the completion task.
 */
package com.apptimize;

final class PreprocessAndSaveTask extends Task {
  final PreprocessorHolder preprocessors;
  final Task completionCallback;
  final BaseModel metaData;

  PreprocessAndSaveTask(PreprocessorHolder preprocessors,
                        Task completionCallback,
                        BaseModel metaData) {
    super();
    this.preprocessors = preprocessors;
    this.completionCallback = completionCallback;
    this.metaData = metaData;
  }

  @Override
  public void run() {
    // With no preprocessor holder, the completion task runs immediately instead.
    if(this.preprocessors == null) {
      this.completionCallback.run();
      if(!DebugFlags.enabled) {
        return;
      }
    }
    Preprocessor preprocessor = (Preprocessor) this.preprocessors.getPreprocessor();
    Callback callback = ResultsController.createCallback(this.metaData, this.preprocessors.getOptions(), this.completionCallback);
    preprocessor.process(metaData, callback);
  }
}
