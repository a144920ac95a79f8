package fendevex.strategy.group;

/**
 * Custom (private group control) groups: a group's command names its devices by device index.
 */
public class CustomGroupStrategy {
}
