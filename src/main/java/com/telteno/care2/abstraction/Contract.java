package com.telteno.care2.abstraction;

/**
 * Base MVP contract: each page joins a view and a presenter through these two interfaces.
 */
public interface Contract {

    interface Presenter {
        boolean setView(View view);

        void start();

        void destroy();
    }

    interface View {
        boolean setPresenter(Presenter presenter);

        boolean isActive();
    }
}
