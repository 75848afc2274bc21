/*
 * Holds a text to evaluate, a type string and a path. The private constructor means instances come
 * only from the static factories, which fill every field. Three of the factories take the path
 * from AppConfig2.getRecordPath(), and two fix the type from a CoreType value.
 */
package com.ixnevel.corelib.core.evaluation;

import com.engine.CoreType;
import com.galnerex.common.config.AppConfig2;

public class EvalEntity {

  private String text;

  private String type;

  private String path;

  private EvalEntity() {
  }

  public static EvalEntity newInstance(String text, String type, String path) {
    EvalEntity entity = new EvalEntity();
    entity.text = text;
    entity.type = type;
    entity.path = path;
    return entity;
  }

  /**
   * The path is read from AppConfig2 once, at creation, and stored in the field.
   */
  public static EvalEntity newInstance(String text, String type) {
    EvalEntity entity = new EvalEntity();
    entity.text = text;
    entity.type = type;
    entity.path = AppConfig2.getRecordPath();
    return entity;
  }

  /**
   * Like the two-argument factory, with the type fixed to CoreType.EN_SENT_SCORE's value.
   */
  public static EvalEntity newSentInstance(String text) {
    EvalEntity entity = new EvalEntity();
    entity.text = text;
    entity.type = CoreType.EN_SENT_SCORE.getValue();
    entity.path = AppConfig2.getRecordPath();
    return entity;
  }

  /**
   * Same as newSentInstance, but the type is CoreType.EN_PRED_SCORE's value.
   */
  public static EvalEntity newPreInstance(String text) {
    EvalEntity entity = new EvalEntity();
    entity.text = text;
    entity.type = CoreType.EN_PRED_SCORE.getValue();
    entity.path = AppConfig2.getRecordPath();
    return entity;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }
}
