// Stand-in for an obfuscated provider interface (the shape of javax.inject.Provider): returns an instance.
package S0;

public interface a_2 {
  Object get();
}
