package adapter;

/**
 * Only a parameter type of ElasticSearchFragment.newInstance; GenerateSet passes null.
 */
public class GenerateSetAllItemsAdapter {
}
