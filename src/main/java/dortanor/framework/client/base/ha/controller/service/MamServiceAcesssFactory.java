package dortanor.framework.client.base.ha.controller.service;

import com.mercury.am.platform.controller.spi.ServiceAccessFactory;

/**
 * Marker interface extending com.mercury.am.platform.controller.spi.ServiceAccessFactory
 */
public interface MamServiceAcesssFactory extends ServiceAccessFactory {

}
