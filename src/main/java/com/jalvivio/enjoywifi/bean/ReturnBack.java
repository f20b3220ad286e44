/*
 * Holds three string values, with a built-in fallback for Submit when it has not been set.
 */
package com.jalvivio.enjoywifi.bean;

public class ReturnBack {
  private String buttonClicked;
  private String err_flag;
  private String Submit;

  public String getButtonClicked() {
    return buttonClicked;
  }

  public void setButtonClicked(String buttonClicked) {
    this.buttonClicked = buttonClicked;
  }

  public String getErrFlag() {
    return err_flag;
  }

  public void setErrFlag(String err_flag) {
    this.err_flag = err_flag;
  }

  public String getSubmit() {
    // A null Submit is never handed out: the fixed literal below is returned until setSubmit
    // stores a non-null value.
    return this.Submit == null ? "3.0.1.33" : Submit;
  }

  public void setSubmit(String submit) {
    Submit = submit;
  }
}
