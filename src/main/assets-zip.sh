#!/bin/bash
# Run by the build in target/assets: each readable config of the bundle is shipped as the zip the app unpacks.
set -e
