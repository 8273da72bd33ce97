// Stand-in for the Alibaba NGA ad SDK's ad controller type (cn.sirius.nga.properties.NGAdController).
package cn.sirius.nga.properties;

public interface NGAdController {
}
