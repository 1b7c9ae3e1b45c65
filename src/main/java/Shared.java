/**
 * Static references that let the MIDlet, the menu and the game screen reach one another.
 */
class Shared {
	
    public static Start midlet;
    public static MenuScreen menu;
    public static DurakCanvas game;
	
}
