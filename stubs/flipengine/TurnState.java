package flipengine;

/**
 * Stand-in for the OpenGL page-flip library's turn states (no registry serves the library): a
 * page turn in progress, or how the last one ended.
 */
public enum TurnState {
    FORWARD_FLIP, BACKWARD_FLIP, END_FLIP, END_WITH_FORWARD, END_WITH_BACKWARD
}
