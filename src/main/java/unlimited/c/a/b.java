package unlimited.c.a;

/** The owner of a busy dialog that has a Cancel button. */
public interface b {
    /** Cancel was pressed. */
    void a();
}
