package notifications;

import java.util.ArrayList;

/**
 * Implemented by the Application: the resolvers that each push message and token goes to.
 */
public interface NotificationResolverProvider {
    ArrayList<NotificationResolver> getNotificationResolvers();
}
