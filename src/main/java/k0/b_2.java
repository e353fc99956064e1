package k0;

/**
 * Adds no members of its own to S0.a_2.
 */
public interface b_2 extends S0.a_2 {}
