// Stand-in of the valvadex agent's Weaving: marks a class to merge into the library class of its name.
package valvadex.agent.api.weaving;

public @interface Weaving {
}
