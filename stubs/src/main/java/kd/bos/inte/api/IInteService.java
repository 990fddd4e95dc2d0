// Stand-in for the host platform: internationalisation settings of a user.
package kd.bos.inte.api;

public interface IInteService {
    /** The user's date pattern (DateTimeFormatter syntax). */
    String getDateFormat(long userId);
}
