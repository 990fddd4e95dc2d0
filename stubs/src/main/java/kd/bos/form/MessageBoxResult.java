// Stand-in for the host platform: the answer to a confirm box (OK and Yes both give Yes).
package kd.bos.form;

public enum MessageBoxResult { Yes, No, Cancel }
