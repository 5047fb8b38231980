/* Bridge to the app's web container: calls go to window._cordovaNative.exec, results are pulled back. */
(function () {
    var callbacks = {}, nextId = 0;
    window.cordova = {
        exec: function (success, fail, service, action, args) {
            var id = service + (nextId++);
            callbacks[id] = {success: success, fail: fail};
            window._cordovaNative.exec(service, action, id, JSON.stringify(args || []));
        },
        pull: function () {
            var messages = JSON.parse(window._cordovaNative.retrieveJsMessages());
            for (var i = 0; i < messages.length; i++) {
                var m = messages[i], cb = callbacks[m.callbackId];
                if (!cb) continue;
                var f = m.status === "OK" ? cb.success : cb.fail;
                if (f) f(m.message);
                if (!m.keepCallback) delete callbacks[m.callbackId];
            }
        }
    };
})();
