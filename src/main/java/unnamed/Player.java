package unnamed;

/**
 * A player of the level. The action of a level is not in this game's files, so only the flag
 * that the menus read is kept.
 */
final class Player
{
    /**
     * Set when play starts or resumes; cleared on level completion.
     */
    boolean active;
}
