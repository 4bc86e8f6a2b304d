package com.lanrera.zxbook.reader.animation;

/**
 * The simulated (paper) page turn. It turns the page as the slide turn does: the page follows the
 * finger and its edge casts the theme's shadow on the page below.
 */
public class SimulationAnimation extends SlidePageAnimation {
    public SimulationAnimation(ReaderView readerView) {
        super(readerView);
    }
}
