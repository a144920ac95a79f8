package fendevex.model;

/** A debug message for the page (EventBus): sent as event tag with msg and level. */
public class TestEvent {
    public String tag;
    public String msg;
    public String level;
}
