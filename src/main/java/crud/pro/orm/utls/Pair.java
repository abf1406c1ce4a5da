/*
 * A mutable holder for two values with getters and setters and no equals or hashCode, so two pairs
 * with equal contents are still distinct as map keys.
 */
package crud.pro.orm.utls;

/**
 * A mutable pair of two values.
 */
public class Pair<L, R> {
    private L left;
    private R right;

    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public L getLeft() {
        return left;
    }

    public void setLeft(L left) {
        this.left = left;
    }

    public R getRight() {
        return right;
    }

    public void setRight(R right) {
        this.right = right;
    }
}
