package app.channels;

public class UnlimitedChannel<E> extends f4.a_2<E> {
    public UnlimitedChannel(u3.l_2<? super E, j3.u_2> onUndeliveredElement) {
        super(onUndeliveredElement);
    }

    @Override
    protected final boolean I() {
        return true;
    }

    @Override
    protected final boolean J() {
        return true;
    }

    @Override
    protected final boolean r() {
        return true;
    }

    @Override
    protected final boolean s() {
        return true;
    }
}
