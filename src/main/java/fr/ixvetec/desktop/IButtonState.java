package fr.ixvetec.desktop;

/**
 * A view whose buttons follow the state of its data.
 */
public interface IButtonState {
    void updateButtonsState();
}
