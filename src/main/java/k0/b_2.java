package k0;

import javax.inject.Provider;

/**
 * Adds no members of its own to Provider.
 */
public interface b_2 extends Provider {}
