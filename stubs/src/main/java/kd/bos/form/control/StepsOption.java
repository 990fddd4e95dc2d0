// Stand-in for the host platform: one step of a wizard (title and status).
package kd.bos.form.control;

import kd.bos.dataentity.entity.LocaleString;

public class StepsOption {
    private LocaleString title;
    private String status;

    public LocaleString getTitle() { return title; }
    public void setTitle(LocaleString title) { this.title = title; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
}
