/**
 * What an enemy attack can hit (GameState.targets): an actor's body.
 */
public final class Target {

    public Actor owner;

    public Target(Actor owner) {
        this.owner = owner;
    }

    /** The owner's body area {x, y, w, h}. */
    public short[] getBodyArea() {
        return owner.getBodyArea();
    }

    /** The owner is hit by attacker; true if the hit was taken. */
    public boolean hit(Actor attacker) {
        // Whether the hit lands is decided by the owner's hitBy; this only forwards it.
        return owner.hitBy(attacker);
    }
}
