package miralia.sdk.core;

public enum SessionState {
    Created(0),
    CreatedTokenLoaded(1),
    Open(0x202),
    OpenActivated(0x203),
    OpenRecalled(0x204),
    OpenDisconnected(0x205),
    ClosedLoginFailed(0x106),
    Closed(0x107),
    ;

    int code;

    SessionState (int code) {
        this.code = code;
    }

    public boolean isOpen() {
        // Bit 0x200 marks the open states, so 0x202 to 0x205 are open and 0x106 and 0x107 are not.
        return (code & 0x200) != 0;
    }
}
