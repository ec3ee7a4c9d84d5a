#!/usr/bin/env bash
# Builds the applet's jar (the program with its dependencies) and signs it with a key made
# here for the purpose; no key is committed. Then: javaws -Xnofork -Xtrustall ftpapplet.jnlp
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests -Papplet package
rm -f target/applet.p12
keytool -genkeypair -alias applet -keyalg RSA -validity 30 -dname CN=applet -storetype PKCS12 \
    -keystore target/applet.p12 -storepass applet
jarsigner -keystore target/applet.p12 -storepass applet target/ftpapplet-1.0-SNAPSHOT-applet.jar applet
