package unlimited.c.a;

/** The owner of a busy dialog that has a Cancel button. */
public interface CancelListener {
    /** Cancel was pressed. */
    void cancelled();
}
