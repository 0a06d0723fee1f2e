#!/bin/sh
# Creates keystore.jks (password changeit) for the backend stand-in when it is missing: one
# self-signed certificate naming every host in the hosts file next to this script.
cd "$(dirname "$0")" || exit 1
[ -f keystore.jks ] && exit 0
san=$(awk '{ for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' hosts)
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=shop.example \
    -ext "SAN=$san" -keystore keystore.jks -storetype JKS -storepass changeit -keypass changeit
